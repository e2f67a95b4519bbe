/*
 * Empty subclass of BaseWebService that adds no members of its own.
 */
package com.epson.pulsenseview;

public class WebPFService extends BaseWebService {
}

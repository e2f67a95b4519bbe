package com.epson.pulsenseview.entity.webresponse;

/**
 * One entry of a validation error's details; its contents are not read.
 */
public class Detail {
}

/*
 * Empty abstract base for the bar graph renderers in this package.
 */
package com.epson.pulsenseview.view.graph.renderer.primitive;

public abstract class BarGraphRenderer extends PrimitiveGraphRenderer {

}

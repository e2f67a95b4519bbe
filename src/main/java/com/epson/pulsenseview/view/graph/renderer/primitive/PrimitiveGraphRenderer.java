package com.epson.pulsenseview.view.graph.renderer.primitive;

import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;

/**
 * Base type for graph primitives; it adds no members to AbstractRenderer.
 */
public abstract class PrimitiveGraphRenderer extends AbstractRenderer {

}

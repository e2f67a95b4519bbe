/*
 * Holds a product description and an uploader as a mutable pair of references. Each is set and
 * read on its own through plain accessors, with no checks, and both stay null until set.
 */
package com.epson.pulsenseview.entity.webrequest;

public class DevicePulseEntity {
    private product product;

    private uploader uploader;

    public void setProduct(com.epson.pulsenseview.entity.webrequest.product product) {
        this.product = product;
    }

    public void setUploader(com.epson.pulsenseview.entity.webrequest.uploader uploader) {
        this.uploader = uploader;
    }

    public com.epson.pulsenseview.entity.webrequest.product getProduct() {
        return product;
    }

    public com.epson.pulsenseview.entity.webrequest.uploader getUploader() {
        return uploader;
    }
}

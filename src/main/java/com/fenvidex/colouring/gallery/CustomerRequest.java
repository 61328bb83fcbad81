package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.Customer;

import engine.EngineRequest;

/**
 * Engine request that carries a customer and the login callback it belongs to.
 */
public class CustomerRequest extends EngineRequest {

    public final ProfileFragment.GalleryLoginCallback owner;
    public final Customer customer;

    public CustomerRequest(ProfileFragment.GalleryLoginCallback owner, Customer customer) {
        this.owner = owner;
        this.customer = customer;
    }
}

package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.Customer;

import engine.Engine;

/**
 * Engine ready callback that carries the login callback and the customer. It declares no methods
 * of its own.
 */
public class CustomerHolder implements Engine.ReadyCallback {

    public final ProfileFragment.GalleryLoginCallback owner;
    public final Customer customer;

    public CustomerHolder(ProfileFragment.GalleryLoginCallback owner, Customer customer) {
        this.owner = owner;
        this.customer = customer;
    }

}

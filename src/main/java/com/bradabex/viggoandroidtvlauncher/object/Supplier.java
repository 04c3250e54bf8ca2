package com.bradabex.viggoandroidtvlauncher.object;

/**
 * A supplier of e-commerce products; its e-mail address receives the orders.
 */
public class Supplier {
    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

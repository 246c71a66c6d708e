/*
 * The signed-in account as the server returns it, including the session token and the home
 * location used for the map's home pin.
 */
package com.calrario.council.model;

public class User {
    public String id;
    public String token;
    public String firstName;
    public String lastName;
    public String postCode;
    public String email;
    public Location location;
}

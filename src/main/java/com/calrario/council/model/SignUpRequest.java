/*
 * The body of the sign-up POST: the person's details and password, plus the handset and council
 * ids that the new account is tied to.
 */
package com.calrario.council.model;

public class SignUpRequest {
    public final String firstName;
    public final String lastName;
    public final String postCode;
    public final String email;
    public final String password;
    public final String handsetID;
    public final String councilID;

    /**
     * All seven arguments are Strings, so swapping two of them still compiles; they must come in
     * field order.
     */
    public SignUpRequest(String firstName, String lastName, String postCode, String email,
                         String password, String handsetID, String councilID) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.postCode = postCode;
        this.email = email;
        this.password = password;
        this.handsetID = handsetID;
        this.councilID = councilID;
    }
}

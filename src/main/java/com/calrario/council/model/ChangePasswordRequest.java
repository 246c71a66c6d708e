/*
 * The body of a password change: the current password and the new one typed twice, each kept
 * exactly as given.
 */
package com.calrario.council.model;

public class ChangePasswordRequest {
    public final String oldPass;
    public final String newPass;
    public final String repeatPass;

    public ChangePasswordRequest(String oldPass, String newPass, String repeatPass) {
        this.oldPass = oldPass;
        this.newPass = newPass;
        this.repeatPass = repeatPass;
    }
}

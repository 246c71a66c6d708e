package com.calrario.council.model;

import java.util.List;

/**
 * A 200 carries the message; a 400 carries the message or the errors of each password field.
 */
public class ChangePasswordResponse {
    public String message;
    public String oldPass;
    public List<String> newPass;
    public List<String> repeatPass;
}

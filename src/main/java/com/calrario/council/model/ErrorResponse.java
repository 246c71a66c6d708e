package com.calrario.council.model;

import java.util.List;

/**
 * The body of a 400: either a general message or the messages of each rejected field.
 */
public class ErrorResponse {
    public String message;
    public List<String> firstName;
    public List<String> lastName;
    public List<String> postCode;
    public List<String> email;
    public List<String> password;
}

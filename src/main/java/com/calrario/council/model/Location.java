package com.calrario.council.model;

import java.io.Serializable;

/**
 * A point as the server sends it, with latitude and longitude as text.
 */
public class Location implements Serializable {
    public String lat;
    public String lon;
}

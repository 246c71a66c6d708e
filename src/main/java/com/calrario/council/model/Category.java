/*
 * The category part of a push-notification setting, holding only its title.
 */
package com.calrario.council.model;

public class Category {
    public String title;
}

package com.calrario.council.model;

import java.util.List;

/**
 * The push-notification switch of each category.
 */
public class Settings {
    public List<SettingsItem> pushNotifications;

    public static class SettingsItem {
        public Category category;
        public boolean isEnabled;
    }
}

package com.elnoren.mobile;

import java.lang.reflect.Field;

/**
 * Test support: drops the app's process-wide singletons, so that each test starts from a fresh
 * app as a new process would.
 */
public final class Singletons {

    private Singletons() {
    }

    /** Sets each named static field of the class to null. */
    public static void reset(Class<?> owner, String... fields) {
        try {
            for (String name : fields) {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the logged-in user's keeper and the main and conversation databases. */
    public static void resetApp() {
        reset(com.elnoren.mobile.login.LoginManager.class, "instance");
        reset(com.elnoren.mobile.db.DatabaseManager.class, "db");
        reset(com.elnoren.mobile.dao.BaseUserDao.class, "conversationDb");
    }
}

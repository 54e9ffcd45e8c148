package com.dalrodex.utils.tools;

import java.lang.reflect.Constructor;

public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /**
     * Makes a throwable fit for serialization: a new one of the same class and message, with the
     * same stack trace and a cleaned cause, built through the first of its constructors (String,
     * Throwable), (String), (Throwable) or () that it has. Fields of its own class, such as a
     * VolleyError's networkResponse, are left behind. The given throwable is not changed; it is
     * returned itself when no such constructor can build the copy.
     */
    public static Throwable tryCleanThrowable(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        Throwable cause = tryCleanThrowable(throwable.getCause());
        Object[][] argumentLists = {{throwable.getMessage(), cause}, {throwable.getMessage()}, {cause}, {}};
        Class<?>[][] parameterLists = {{String.class, Throwable.class}, {String.class}, {Throwable.class}, {}};
        for (int i = 0; i < parameterLists.length; i++) {
            try {
                Constructor<? extends Throwable> constructor = throwable.getClass().getConstructor(parameterLists[i]);
                Throwable clean = constructor.newInstance(argumentLists[i]);
                clean.setStackTrace(throwable.getStackTrace());
                return clean;
            } catch (Exception e) {
                // try the next constructor
            }
        }
        return throwable;
    }
}

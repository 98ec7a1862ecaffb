package com.huawei.security.validator.validators;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.outerinterface.ValidateErrorHandler;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.outerinterface.ValidatorSetHandler;

/**
 * Creates validators and handlers by class name, through the web application's class loader.
 */
public final class ValidatorFactory {
    private ValidatorFactory() {
    }

    /**
     * Create a validator
     *
     * @param className class name
     * @return new instance
     * @throws ValidateException the class cannot be loaded or created, or is not a Validator
     */
    public static Validator getValidator(String className) throws ValidateException {
        return newInstance(className, Validator.class);
    }

    /**
     * Create an error handler
     *
     * @param className class name
     * @return new instance
     * @throws ValidateException the class cannot be loaded or created, or is not a ValidateErrorHandler
     */
    public static ValidateErrorHandler getValidateHandler(String className) throws ValidateException {
        return newInstance(className, ValidateErrorHandler.class);
    }

    /**
     * Create a parameter set handler
     *
     * @param className class name
     * @return new instance
     * @throws ValidateException the class cannot be loaded or created, or is not a ValidatorSetHandler
     */
    public static ValidatorSetHandler getValidatorSetHandler(String className) throws ValidateException {
        return newInstance(className, ValidatorSetHandler.class);
    }

    private static <T> T newInstance(String className, Class<T> type) throws ValidateException {
        // The context loader lets classes of the web application be found when this library sits
        // in a parent loader. This class's own loader is used when there is no context loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // Initialize true runs the class's static initializers as soon as it loads.
            Class<?> clazz = Class.forName(className, true,
                loader == null ? ValidatorFactory.class.getClassLoader() : loader);
            // Checked before any constructor runs, so a class of the wrong type is never
            // instantiated.
            if (!type.isAssignableFrom(clazz)) {
                throw new ValidateException("The class " + className + " is not a " + type.getSimpleName() + ".");
            }
            // Needs an accessible no-argument constructor. A new instance is made on every call;
            // nothing is cached.
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new ValidateException("Can't create the class " + className + ".", e);
        }
    }
}

package app.main;

/**
 * A collection of utility methods to ease the practice of reflection in polymorphic code.
 *
 */
public class ReflectionUtil {
    public int row;
    public int column;
    public int backgroundColor;
    public int textColor;

    public ReflectionUtil(ListBase sortableTable, int row, int column) {
        // The background and text colors start at -1 until they are set.
        backgroundColor = -1;
        textColor = -1;
        this.row = row;
        this.column = column;
    }

    public ReflectionUtil() {
    }

    /**
     * Checks for the presence of a class.
     *
     * @param fullyQualifiedClassName the class' fully qualified class name
     * @return true if the class is present, false, otherwise
     */
    public static boolean isClassPresent(String fullyQualifiedClassName) {
        try {
            // Class.forName also initialises the class and runs its static initialisers. Only
            // ClassNotFoundException is mapped to false; linkage or initialiser errors propagate.
            Class.forName(fullyQualifiedClassName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Instantiates the class via its no-arg constructor and passes it the given parameters.
     * If the class can't be found, instantiated or accessed, returns null.
     *
     * @param fullyQualifiedClassName the class's fully qualified class name
     * @param params the parameters handed to the new instance
     * @return the newly created instance, or null
     */
    public static ItemsCallback createInstance(String fullyQualifiedClassName, Object[] params) {
        try {
            // A class that does not implement ItemsCallback throws ClassCastException, which is
            // not caught. Exceptions thrown from onItems also propagate.
            ItemsCallback instance = (ItemsCallback) Class.forName(fullyQualifiedClassName).newInstance();
            instance.onItems(params);
            return instance;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

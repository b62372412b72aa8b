package top.valvanix.blehelper;

/**
 * Ids of the data-binding layout variables (the piece the data-binding build generates as BR). The binding
 * classes take them in setVariable and pass them to notifyPropertyChanged; 0 stands for every property.
 */
public class BR {
    public static final int _all = 0;

    public static final int item = 5;

    public static final int msg = 7;

    public static final int showDivider = 9;

    public static final int viewModel = 10;

    public static final int history = 11;

    public static final int app = 21;

    public static final int appName = 22;

    public static final int device = 23;
}

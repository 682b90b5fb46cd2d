package app;

import com.solvavik.lhesp2020.R;

public class DrawerStyleable {

    public static final int[] DrawerArrowToggle = R.styleable.DrawerArrowToggle;

    public static final int[] CustomEmptyView = R.styleable.CustomEmptyView;

    public static final int[] TabelaFilterLayout = R.styleable.TabelaFilterLayout;

}

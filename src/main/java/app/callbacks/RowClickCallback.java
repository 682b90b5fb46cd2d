package app.callbacks;

import com.solvavik.activity.tabela.TabelaActivity;

public interface RowClickCallback {

    void onSortSelected(TabelaActivity.TabelaFilter filter, int rowId);

}

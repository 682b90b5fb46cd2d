package app.callbacks;

import com.solvavik.activity.tabela.TabelaActivity;

public interface RowClickCallback {

    void onRowClicked(TabelaActivity.TabelaFilter filter, int rowId);

}

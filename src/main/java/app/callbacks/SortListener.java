/*
 * Callback passing a chosen TabelaActivity.TabelaFilter together with an int row id.
 */
package app.callbacks;

import com.solvavik.activity.tabela.TabelaActivity;

public interface SortListener {

    void onSortSelected(TabelaActivity.TabelaFilter filter, int rowId);

}

// Stand-in for MaterialTabs (it.neokree.materialtabs), which no repository serves: a row of text
// tabs in a horizontal scroller, the selected one underlined in the accent colour.
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}

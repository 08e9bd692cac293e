/*
 * Inflates the contacts list header and exposes its root view along with four tappable rows. A
 * single click listener is shared by all four rows, so it must tell them apart by the clicked
 * view. Only the colleague row can be hidden.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;

public class ContactsHeader {

    private View root = null;

    private RelativeLayout coGroupLayout = null;                //联合群
    private RelativeLayout companyContactLayout = null;         //同事
    private RelativeLayout norGroupLayout = null;               //普通群
    private RelativeLayout disGroupLayout = null;               //讨论组

    public ContactsHeader(LayoutInflater inflater)
    {
        // Inflated with no parent, so the root's layout_ attributes from XML apply only once the
        // view is added to a list or container.
        this.root = inflater.inflate(R.layout.contacts_head, null);

        this.coGroupLayout = (RelativeLayout) this.root.findViewById(R.id.rl_co_group);
        this.companyContactLayout = (RelativeLayout) this.root.findViewById(R.id.rl_company_contact);
        this.norGroupLayout = (RelativeLayout) this.root.findViewById(R.id.rl_nor_group);
        this.disGroupLayout = (RelativeLayout) this.root.findViewById(R.id.rl_dis_group);
    }

    public View getView()
    {
        return this.root;
    }

    /**
     * The same listener goes to all four rows; it has to distinguish them by the clicked view, for
     * example by its id.
     */
    public void setClickListeners(View.OnClickListener onClickListener)
    {
        this.companyContactLayout.setOnClickListener(onClickListener);
        this.norGroupLayout.setOnClickListener(onClickListener);
        this.disGroupLayout.setOnClickListener(onClickListener);
        this.coGroupLayout.setOnClickListener(onClickListener);
    }

    public void setCompanyContactVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so the hidden row gives up its height in the header.
        this.companyContactLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public RelativeLayout getCompanyContactLayout()
    {
        return this.companyContactLayout;
    }
}

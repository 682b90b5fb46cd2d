/*
 * Supplies the location tab pages, one for each of gyms, lodgings and partners that has data.
 * getCount counts the kinds with data. getItem and getPageTitle map a page position to a
 * LocalTypes value through resolveLocalType, which moves on to the next enum value until a kind
 * passes its check. Each page is a new LocalListFragment set to the resolved type.
 */
package com.solvavik.activity.local;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.helpers.AlojamentoHelper;
import app.helpers.GinasioHelper;
import app.helpers.ParceiroHelper;

import com.solvavik.models.Ginasio;
import com.solvavik.models.Local;

import java.util.List;

class LocalPagerAdapter extends FragmentPagerAdapter {

    LocalPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The result ranges from 0 to 3, one for each kind with data.
        int result = 0;
        if (hasGinasios())
            result++;
        if (AlojamentoHelper.getInstance().hasAlojamentos())
            result++;
        if (ParceiroHelper.getInstance().hasParceiros())
            result++;
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return resolveLocalType(position).getTitle();
    }

    private boolean hasGinasios() {
        List<Ginasio> ginasios = GinasioHelper.getInstance().getGinasios();
        return ginasios != null && ginasios.size() > 0;
    }

    // Skips the types that have nothing to show, so page positions map onto the available types
    private Local.LocalTypes resolveLocalType(int position) {
        // Starts at the enum value at this position. For example, when the JOGOS check fails and
        // lodgings exist, position 0 falls through to ALOJAS.
        Local.LocalTypes type = Local.LocalTypes.values()[position];
        switch (type) {
            case JOGOS: {
                if (GinasioHelper.getInstance().hasOptions(true))
                    return Local.LocalTypes.JOGOS;
                break;
            }
            case ALOJAS: {
                if (AlojamentoHelper.getInstance().hasAlojamentos())
                    return Local.LocalTypes.ALOJAS;
                break;
            }
            case PARCEIROS: {
                if (ParceiroHelper.getInstance().hasParceiros())
                    return Local.LocalTypes.PARCEIROS;
                break;
            }
            // Any other enum value is skipped.
            default:
                break;
        }
        // Tries the next enum value with the same checks.
        return resolveLocalType(position + 1);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position, so
        // a new fragment is built on each call.
        LocalListFragment fragment = new LocalListFragment();
        Local.LocalTypes type = resolveLocalType(position);
        fragment.setType(type);
        return fragment;
    }

}

/*
 * Click listener that routes to the terms or support handler of a SettingsFragment, passing the
 * given ConfigData. The action code is fixed by which constructor is used, so parameter order
 * alone selects the handler.
 */
package unnamed;

import android.view.View;

import com.obrovan.model.ConfigData;
import com.selvedex.vpn.pro.ui.fragments.home.fragments.settings.SettingsFragment;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final ConfigData configData;
    public final SettingsFragment fragment;

    /**
     * Taking ConfigData first sets action 1, the support handler.
     */
    public SettingsClickListener(ConfigData configData, SettingsFragment fragment) {
        this.action = 1;
        this.configData = configData;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ConfigData configData = this.configData;
        SettingsFragment fragment = this.fragment;
        switch (action) {
            case 0:
                SettingsFragment.onTermsClick(configData, fragment, view);
                return;
            default:
                SettingsFragment.onSupportClick(configData, fragment, view);
                return;
        }
    }

    /**
     * Taking the fragment first sets action 0, the terms handler.
     */
    public SettingsClickListener(SettingsFragment fragment, ConfigData configData) {
        this.action = 0;
        this.fragment = fragment;
        this.configData = configData;
    }
}

package org.melrolin.android.trainer_pro_en;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.UpdateHelper;

/**
 * The options menu of the list, editor, selector and trainer: preferences, help and about, and
 * with a drill set, the drill's info. Its item ids start at the id given, clear of the ids the
 * screen uses itself (the list's context menu takes 0 to 4).
 */
public class MenuHelper
{
    private final Activity mActivity;
    private final int mFirstId;
    private FlashCardSet mUnit;

    public MenuHelper(Activity activity, int firstId)
    {
        mActivity = activity;
        mFirstId = firstId;
    }

    public void SetUnit(FlashCardSet unit)
    {
        mUnit = unit;
    }

    public void Register(Menu menu)
    {
        menu.add(Menu.NONE, mFirstId, Menu.NONE, R.string.menu_preferences)
            .setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, mFirstId + 1, Menu.NONE, R.string.menu_help)
            .setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE, mFirstId + 2, Menu.NONE, R.string.menu_about)
            .setIcon(android.R.drawable.ic_menu_info_details);
        if (mUnit != null) {
            menu.add(Menu.NONE, mFirstId + 3, Menu.NONE, R.string.menu_drill_info);
        }
    }

    public void HandleSelection(MenuItem item)
    {
        switch (item.getItemId() - mFirstId) {
        case 0:
            UpdateHelper.launchActivityWithType(mActivity, "ActivityViewPrefs", "");
            break;
        case 1:
            UpdateHelper.launchActivityWithType(mActivity, "ActivityHtml", "local://local/help.html");
            break;
        case 2:
            UpdateHelper.launchActivityWithType(mActivity, "ActivityAbout", "");
            break;
        case 3:
            String info = String.format(mActivity.getString(R.string.drill_info), mUnit.Title(),
                                        mUnit.NumCards(), mUnit.NumCardsBads(),
                                        mUnit.NumCardScheduled(FlashCardSet.Now()));
            Toast.makeText(mActivity, info, Toast.LENGTH_LONG).show();
            break;
        }
    }
}

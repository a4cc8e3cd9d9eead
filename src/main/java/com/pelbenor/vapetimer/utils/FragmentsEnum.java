/*
 * Lists the app's screens. Each constant pairs a fragment class with the string resource ID of its
 * title, exposed through getClassType and getTitle.
 */
package com.pelbenor.vapetimer.utils;

import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.fragments.EditOnlyTimerFragment;
import com.pelbenor.vapetimer.fragments.EditOnlyTimerTemplateFragment;
import com.pelbenor.vapetimer.fragments.EditTimerFragment;
import com.pelbenor.vapetimer.fragments.MenuFragment;
import com.pelbenor.vapetimer.fragments.RecipeListFragment;
import com.pelbenor.vapetimer.fragments.SettingsFragment;
import com.pelbenor.vapetimer.fragments.SteepArtDetailFragment;
import com.pelbenor.vapetimer.fragments.SteepingArtFragment;
import com.pelbenor.vapetimer.fragments.TimerListFragment;
import com.pelbenor.vapetimer.fragments.TimerTemplateListFragment;
import com.pelbenor.vapetimer.fragments.UsageTutorialFragment;

public enum FragmentsEnum {
    RECIPE_LIST(RecipeListFragment.class, R.string.app_name),
    TIMER_LIST(TimerListFragment.class, R.string.timer_list_title),
    EDIT_TIMER_FRAGMENT(EditTimerFragment.class, R.string.editTimerFragmentTitle),
    /**
     * Shares its title resource with EDIT_TIMER_FRAGMENT, so both screens show the same heading.
     */
    EDIT_ONLY_TIMER_FRAGMENT(EditOnlyTimerFragment.class, R.string.editTimerFragmentTitle),
    EDIT_ONLY_TIMER_TEMPLATE_FRAGMENT(EditOnlyTimerTemplateFragment.class,R.string.editTimerTemplateFragmentTitle),
    TUTORIAL_USAGE_FRAGMENT(UsageTutorialFragment.class, R.string.tutorial_button_text),
    /**
     * The only constant without a title, so getTitle returns null for it, and any caller that
     * unboxes the title to an int must check for null first.
     */
    MENU_FRAGMENT(MenuFragment.class, null),
    /**
     * Uses the app name resource as its title, like RECIPE_LIST.
     */
    STEEP_ART_DETAIL(SteepArtDetailFragment.class, R.string.app_name),
    STEEP_ART_FRAGMENT(SteepingArtFragment.class, R.string.encyclopedia_button_text),
    TIMER_TEMPLATE_LIST(TimerTemplateListFragment.class,R.string.timer_template_list_title),
    SETTINGS_FRAGMENT(SettingsFragment.class, R.string.settings);

    Class<?> classType;
    /**
     * A string resource ID, held as Integer so that it can be null.
     */
    Integer title;

    FragmentsEnum(Class<?> classType, Integer title) {
        this.classType = classType;
        this.title = title;
    }

    public Class<?> getClassType() {
        return classType;
    }

    public Integer getTitle() {
        return title;
    }
}

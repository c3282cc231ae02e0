package com.ralmefen.wppenhacer.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.ralmefen.wppenhacer.activities.MainActivity;
import com.ralmefen.wppenhacer.activities.HomeAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * One class serves two composable bodies chosen by classId; the constructor's parameter order
 * decides which.
 */
public final class HomeFragmentContent implements Function2 {
    public final int classId;
    public final MainActivity activity;
    public final ComposeHomeFragment fragment;

    /**
     * Fragment-first order sets classId 1, the home screen content.
     */
    public HomeFragmentContent(ComposeHomeFragment composeHomeFragment, MainActivity mainActivity) {
        this.classId = 1;
        this.fragment = composeHomeFragment;
        this.activity = mainActivity;
    }

    /**
     * Activity-first order sets classId 0, the theme wrapper.
     */
    public HomeFragmentContent(MainActivity mainActivity, ComposeHomeFragment composeHomeFragment) {
        this.classId = 0;
        this.activity = mainActivity;
        this.fragment = composeHomeFragment;
    }

    // classId 0: theme wrapper; classId 1: home screen content
    public final Object invoke(Object obj, Object obj2) {
        final Unit unit = Unit.INSTANCE;
        boolean z = false;
        final MainActivity mainActivity = this.activity;
        final ComposeHomeFragment composeHomeFragment = this.fragment;
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                // z is false only when the low two bits of the change flags equal 2; otherwise the
                // body always runs.
                if ((((Number) obj2).intValue() & 3) != 2) {
                    z = true;
                }
                if (composer.shouldExecute(z, ((Number) obj2).intValue() & 1)) {
                    // The nested lambda uses the fragment-first constructor, so the themed content
                    // dispatches to the default case.
                    WpThemeKt.WpTheme(mainActivity.getWpPrefs(), ComposableLambdaKt.rememberComposableLambda(254841936, true, new HomeFragmentContent(composeHomeFragment, mainActivity), composer, 0), composer, 56);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2) {
                    z = true;
                }
                if (composer2.shouldExecute(z, ((Number) obj2).intValue() & 1)) {
                    // getViewLifecycleOwner throws while the fragment has no view; this body only
                    // runs inside the view set up in onCreateView.
                    LifecycleOwner viewLifecycleOwner = composeHomeFragment.getViewLifecycleOwner();
                    LifecycleRegistry lifecycle = (LifecycleRegistry) viewLifecycleOwner.getLifecycle();
                    Object empty = Composer.Companion.getEmpty();
                    boolean changed = composer2.changedInstance(mainActivity);
                    Object objRememberedValue = composer2.rememberedValue();
                    // Recreated on first composition (Empty sentinel) or when the activity
                    // instance changes. Remembered slots are positional, so reordering or
                    // conditionally skipping one shifts every later slot.
                    if (changed || objRememberedValue == empty) {
                        objRememberedValue = new HomeAction(mainActivity, 1);
                        composer2.updateRememberedValue(objRememberedValue);
                    }
                    Function0 function0 = (Function0) objRememberedValue;
                    boolean changed2 = composer2.changedInstance(mainActivity);
                    Object objRememberedValue2 = composer2.rememberedValue();
                    if (changed2 || objRememberedValue2 == empty) {
                        objRememberedValue2 = new HomeAction(mainActivity, 2);
                        composer2.updateRememberedValue(objRememberedValue2);
                    }
                    Function0 function02 = (Function0) objRememberedValue2;
                    boolean changed3 = composer2.changedInstance(mainActivity);
                    Object objRememberedValue3 = composer2.rememberedValue();
                    if (changed3 || objRememberedValue3 == empty) {
                        objRememberedValue3 = new HomeAction(mainActivity, 3);
                        composer2.updateRememberedValue(objRememberedValue3);
                    }
                    Function0 function03 = (Function0) objRememberedValue3;
                    boolean changed4 = composer2.changedInstance(mainActivity);
                    Object objRememberedValue4 = composer2.rememberedValue();
                    if (changed4 || objRememberedValue4 == empty) {
                        objRememberedValue4 = new HomeAction(mainActivity, 4);
                        composer2.updateRememberedValue(objRememberedValue4);
                    }
                    Function0 function04 = (Function0) objRememberedValue4;
                    boolean changed5 = composer2.changedInstance(mainActivity);
                    Object objRememberedValue5 = composer2.rememberedValue();
                    if (changed5 || objRememberedValue5 == empty) {
                        objRememberedValue5 = new HomeAction(mainActivity, 5);
                        composer2.updateRememberedValue(objRememberedValue5);
                    }
                    // The five callbacks go in the order of their ids, 1 to 5.
                    WpThemeKt.HomeScreen(lifecycle, function0, function02, function03, function04, (Function0) objRememberedValue5, composer2, 0);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
        }
    }
}

package com.ralmefen.wppenhacer.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The five home screen actions of {@link MainActivity}, one class for all, chosen by id:
 * 1 appearance, 2 themes, 3 tools, 4 battery optimisation, 5 the latest release.
 */
public final class HomeAction implements Function0<Unit> {
    public final MainActivity activity;
    public final int classId;

    public HomeAction(MainActivity mainActivity, int classId) {
        this.activity = mainActivity;
        this.classId = classId;
    }

    @Override
    public Unit invoke() {
        switch (this.classId) {
            case 1:
                activity.openAppearance();
                break;
            case 2:
                activity.openThemes();
                break;
            case 3:
                activity.openTools();
                break;
            case 4:
                activity.requestBatteryExemption();
                break;
            default:
                activity.openLatestRelease();
                break;
        }
        return Unit.INSTANCE;
    }
}

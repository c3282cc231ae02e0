package com.ralmefen.wppenhacer.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The five home screen actions of {@link MainActivity}, one class for all, chosen by id:
 * 1 appearance, 2 themes, 3 tools, 4 battery optimisation, 5 the latest release.
 */
public final class HomeAction implements Function0<Unit> {
    public final MainActivity f$0;
    public final int $r8$classId;

    public HomeAction(MainActivity mainActivity, int classId) {
        this.f$0 = mainActivity;
        this.$r8$classId = classId;
    }

    @Override
    public Unit invoke() {
        switch (this.$r8$classId) {
            case 1:
                f$0.openAppearance();
                break;
            case 2:
                f$0.openThemes();
                break;
            case 3:
                f$0.openTools();
                break;
            case 4:
                f$0.requestBatteryExemption();
                break;
            default:
                f$0.openLatestRelease();
                break;
        }
        return Unit.INSTANCE;
    }
}

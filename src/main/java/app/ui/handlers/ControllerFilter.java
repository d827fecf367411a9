/*
 * Accepts every network when the scene page has no required firmware grade, otherwise only
 * networks whose grade is exactly that value.
 */
package app.ui.handlers;

import app.model.FirmwareGrade;
import app.model.Network;

public final class ControllerFilter implements NetworkFilter {

    public final ScenePage scene;

    public ControllerFilter(ScenePage scene) {
        this.scene = scene;
    }

    @Override
    public final boolean accept(Network it) {
        FirmwareGrade requiredGrade = this.scene.requiredGrade;
        return requiredGrade == null || it.firmwareGrade == requiredGrade;
    }
}

/*
 * Receives firmware information for one FirmwareGrade and records the image version on the Domain
 * as its regular or extended firmware version, then sends deviceIgnoreChanged to the UI. A null
 * image is ignored entirely. A grade other than those two still sends the event but stores
 * nothing.
 */
package app.model;

import veldenia.ambi.model.Domain;

import java.util.Objects;

public final class FirmwareUpdateListener implements FirmwareCallback {
    public final Domain domain;
    public final FirmwareGrade firmwareGrade;

    @Override
    public final void onFirmwareInfo(FirmwareImage firmwareImage) {
        Domain domain = this.domain;
        FirmwareGrade firmwareGrade = this.firmwareGrade;
        Objects.requireNonNull(domain);
        if (firmwareImage != null) {
            if (firmwareGrade == FirmwareGrade.FirmwareGradeRegular) {
                domain.regularFirmwareVersion = firmwareImage.version;
            } else if (firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
                domain.extendedFirmwareVersion = firmwareImage.version;
            }
            domain.dispatchToUi(ModelEvent.deviceIgnoreChanged, null);
        }
    }

    public FirmwareUpdateListener(Domain domain, FirmwareGrade firmwareGrade) {
        this.domain = domain;
        this.firmwareGrade = firmwareGrade;
    }
}

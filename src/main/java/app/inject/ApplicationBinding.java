package app.inject;

import veldenia.ambi.CasaApplication;

public interface ApplicationBinding extends j.a.a<CasaApplication> {

    /**
     * Factory declares no members and is used only as a type.
     */
    interface Factory {
    }

}

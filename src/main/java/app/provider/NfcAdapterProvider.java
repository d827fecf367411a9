/*
 * Supplies the device's default NFC adapter, looked up using the Casa instance as the context.
 */
package app.provider;

import android.nfc.NfcAdapter;

import veldenia.ambi.ui.Casa;
import javax.inject.Provider;

public final class NfcAdapterProvider implements Provider {
  public final Provider<Casa> casaProvider;

  public NfcAdapterProvider(Provider<Casa> casaProvider) {
    this.casaProvider = casaProvider;
  }

  @Override
  public Object get() {
    // getDefaultAdapter returns null on devices without NFC, and that null is passed on unchecked.
    return NfcAdapter.getDefaultAdapter(casaProvider.get());
  }
}

package app.provider;

import android.nfc.NfcAdapter;

import veldenia.ambi.ui.Casa;

public final class NfcAdapterProvider implements k.a.a {
  public final k.a.a<Casa> casaProvider;

  public NfcAdapterProvider(k.a.a<Casa> casaProvider) {
    this.casaProvider = casaProvider;
  }

  @Override
  public Object get() {
    return NfcAdapter.getDefaultAdapter(casaProvider.get());
  }
}

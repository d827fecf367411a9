package veldenia.ambi.gcm;

public class Gcm {
}

package veldenia.ambi.gateway.hue;

public class HueConnector {
}

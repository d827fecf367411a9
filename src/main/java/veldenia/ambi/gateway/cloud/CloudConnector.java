package veldenia.ambi.gateway.cloud;

public class CloudConnector {
}

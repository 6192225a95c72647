package com.evtevia.epri.iscp;

public interface ProxyCallback {
}

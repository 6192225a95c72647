package com.syrotro.gris;

public final class Constants {
}

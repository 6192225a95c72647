package com.syrotro.gris.service;

import cn.jpush.android.service.JCommonService;

/**
 * Empty subclass; all behaviour comes from the JPush JCommonService base class.
 */
public class JGService extends JCommonService {
}

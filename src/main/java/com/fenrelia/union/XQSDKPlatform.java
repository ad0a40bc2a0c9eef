package com.fenrelia.union;

/**
 * Exposes the qudao_ft platform under the com.fenrelia.union package without adding behavior.
 */
public class XQSDKPlatform extends  com.fenrelia.qudao_ft.XQSDKPlatform {
}

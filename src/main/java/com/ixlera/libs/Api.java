package com.ixlera.libs;

/**
 * 页面中以 "offer" 访问的脚本接口
 */
final class Api {
    Api(SoloiView view) {
    }
}

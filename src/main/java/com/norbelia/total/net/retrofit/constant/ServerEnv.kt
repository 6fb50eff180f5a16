package com.norbelia.total.net.retrofit.constant

enum class ServerEnv(val code: Int) {
    ONLINE(0),   // 线上环境 真正上线使用
    PRE(1),      // 预发环境
    QA(-1),      // 测试环境
    DEV(-2),     // 开发环境
    CUSTOM(-3);  // 自定义环境

    companion object {
        /**
         * 通过环境编码获取环境
         *
         * @param code url后缀编号
         * @return 服务器枚举数据
         */
        fun getEnvByCode(code: Int): ServerEnv {
            // Unknown codes fall back to DEV, never ONLINE, so an unmatched code cannot select
            // production.
            ServerEnv.values().forEach {
                if (it.code == code) return it
            }
            return DEV
        }
    }
}

package cn.com.garmerio.psr_boss_assistant.constants

/**终端类型*/
enum class TerminalType(val value: Int) {
    /**吧台机*/
    Bar(1),

    /**PDA*/
    Pda(2),

    /**云windows*/
    Win(3),

    /**手机APP*/
    Phone(4)
}

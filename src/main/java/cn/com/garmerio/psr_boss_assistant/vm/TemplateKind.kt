/*
 * A closed set of two kinds, Spec and Flavor.
 */
package cn.com.garmerio.psr_boss_assistant.vm

enum class TemplateKind {
    Spec,
    Flavor,
}

// Stand-in for the hook library's reload hand-off (not served here): the user state that a module
// reload carries to the new module instance.
package com.torsazo.yukihookapi.hook.xposed.bridge.session.state

class ModuleHandoffState(val userState: Any?)

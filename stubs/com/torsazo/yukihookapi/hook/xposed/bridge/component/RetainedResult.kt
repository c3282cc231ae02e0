// Stand-in for the hook library's retained result type (not served here); RetainedValuesStore only
// names it.
package com.torsazo.yukihookapi.hook.xposed.bridge.component

class RetainedResult

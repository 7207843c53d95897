/*
 * Requests several permissions at once with the Activity Result API, each paired with a reason
 * that is toasted if it is refused.
 */
package com.evraria.module_permission

import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/** Runs [granted] once every permission is granted; a refusal shows the reasons given. */
fun ComponentActivity.requestPermission(permissions: List<Pair<String, String>>, granted: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it.first) == PackageManager.PERMISSION_GRANTED }) return granted()
    // lateinit so the result callback can unregister the launcher it belongs to.
    lateinit var launcher: ActivityResultLauncher<Array<String>>
    // A fresh key per call, registered without a lifecycle owner, so this works at any time and
    // the entry is removed by hand once the result arrives.
    launcher = activityResultRegistry.register(
        "permission_${System.nanoTime()}", ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        launcher.unregister()
        if (result.values.all { it }) granted()
        else permissions.filter { result[it.first] == false && it.second.isNotEmpty() }
            .forEach { Toast.makeText(this, it.second, Toast.LENGTH_SHORT).show() }
    }
    launcher.launch(permissions.map { it.first }.toTypedArray())
}

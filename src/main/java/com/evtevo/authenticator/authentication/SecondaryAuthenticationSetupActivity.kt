/*
 * Hosts one setup fragment at a time and turns its callback into an activity result. onCreate
 * reads the optional configuration and, on a fresh start, shows the biometric setup if a strong
 * biometric is usable, or else the PIN setup. The fragment reports back through onSetupComplete,
 * which saves a successful choice before finishing, or through onSwitchType to move to the PIN
 * screen. A back press finishes with a CANCELED error.
 */
package com.evtevo.authenticator.authentication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evtevo.authenticator.R
import com.evtevo.authenticator.databinding.ActivitySecondaryAuthenticationBaseBinding

/**
 * Sets up the secondary authentication: the biometric one when the device can use it, else a PIN.
 * Started by [SetUpSecondaryAuthentication].
 */
class SecondaryAuthenticationSetupActivity : AppCompatActivity(), SetupCallBack {

    private var configuration = SecondaryAuthenticationSetupConfiguration()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySecondaryAuthenticationBaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The configuration extra is read again after every recreation, so the image and title
        // survive a rotation.
        intent.getParcelableExtra<SecondaryAuthenticationSetupConfiguration>("extra_key_configuration")?.let {
            configuration = it
        }
        // After recreation the fragment manager restores the fragment that was shown, and a second
        // replace would discard it along with the user's progress.
        if (savedInstanceState != null) return

        val fragment: Fragment = if (Provider.getSecondaryAuthenticationManager(this).canBiometricAuthenticate) {
            BiometricsSetupFragment.newInstance(BiometricsSetupFragment.Arguments(configuration.image))
        } else {
            PINSetupFragment.newInstance(PINSetupFragment.Arguments(configuration.image, configuration.title))
        }
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.authenticator_fragment_container_view, fragment)
            .commit()
    }

    override fun onSetupComplete(authType: SecondaryAuthenticationType, result: SecondaryAuthenticationSetupResult, data: Bundle) {
        if (result is SecondaryAuthenticationSetupResult.Success) {
            // Only a Pin setup saves a PIN, which must arrive in data under key_pin. The type is
            // stored after the PIN, so the manager's rule that a Pin type needs a saved PIN holds
            // from the first read.
            if (authType == SecondaryAuthenticationType.Pin) {
                Provider.getPINManager(this).savePin(data.getString("key_pin")!!)
            }
            Provider.getSecondaryAuthenticationManager(this).authenticationType = authType
        }
        // The result code is RESULT_OK for every outcome, so the caller tells success from error
        // only by the extra_result value.
        setResult(Activity.RESULT_OK, Intent().putExtra("extra_result", result))
        finish()
    }

    override fun onSwitchType(newType: SecondaryAuthenticationType, title: Int) {
        // Only a switch to Pin has an effect. title is a string resource id, resolved here into
        // the fragment's title.
        if (newType == SecondaryAuthenticationType.Pin) {
            showFragment(PINSetupFragment.newInstance(PINSetupFragment.Arguments(configuration.image, getString(title))))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent().putExtra("extra_result", SecondaryAuthenticationSetupResult.Error(
            SecondaryAuthenticationSetupResult.Error.ErrorCode.CANCELED)))
        finish()
    }
}

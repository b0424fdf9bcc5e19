package com.evtevo.autofill.autofillservice

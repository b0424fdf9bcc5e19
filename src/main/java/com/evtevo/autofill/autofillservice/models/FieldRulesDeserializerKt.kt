package com.evtevo.autofill.autofillservice.models

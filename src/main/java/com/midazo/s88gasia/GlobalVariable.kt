/*
 * Holds fixed settings of the site that other code reads from a fresh instance: the backend's id
 * for the site, an origin tag and the encryption key.
 */
package com.midazo.s88gasia

class GlobalVariable {
    // the site this app belongs to, as the backend knows it
    val gweb_id: String = "88"
    /**
     * This value is the fifth field of the decrypted session line that the login and sign-up tests
     * check.
     */
    val fromWhere: String = "app"
    // X.509 RSA-2048 public key of the site: the session line is encrypted with it
    val pubKey: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoRBx/HTlpoC49yNmk8HQeEdWQsyN5L2ajeBUaQk0OpbPArHsRgSbxn6I27V3fvLDlgnhvTIPXoMpW7VnUutfuDtpb0a6L0vOsKkN5zQ3Hb0z4D0qSUTw4s2WLxyRiiP5oDDcUxoZ5Ye1sS8e59n53caqpWrI0TkqqwpyqF+IzBhtmhJc3sD/+ey30E5z1xDEuGYym4/xfLWKaqspa82erWnIK6C1BdHxmqHYOp1091sHGkg0tRjryBXtICIV1Ls9UujMF5bx/nWg+c8d6WqGVdgVTJfHbklYpOYPfX/8y9ZdRBmiAhbU/m7WvzsLUaj09SGKUD0BkMOJNPrFsVIoFQIDAQAB"
}

// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.SocialApi: the roots/genes/reactions facade; this stand-in serves none of its members, so the probe reports them missing.
package com.aetherianartificer.townstead.api.v1;

public final class SocialApi {
}

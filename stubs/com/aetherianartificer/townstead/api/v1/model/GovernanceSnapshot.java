// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.GovernanceSnapshot: who leads a faction and how legitimately.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

public record GovernanceSnapshot(Optional<UUID> head, OptionalInt legitimacy, Optional<String> band,
                                 Optional<String> provider) {}

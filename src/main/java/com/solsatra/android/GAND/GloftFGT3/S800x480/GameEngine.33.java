package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class GameEngine extends GLLib implements GameCallback {
   static int frameCounter2;
   static int projectionScale;
   static int horizonY;
   private static Particle[] effects;
   public static int smokeDelay;
   public static int smokeInterval;
   public static int smokeLifetime;
   static int[] codes;
   static int[] segmentX;
   static int[] segmentZ;
   private static int fogStart;
   static int[] segmentY;
   private static int[] leftEdgeX;
   private static int[] normalOffset;
   private static int[] commandCounts;
   private static short[][][] commands;
   private static int[][][] extraIndexes;
   static Entity player;
   static boolean grabbed;
   private static byte[] active;
   private static boolean isFirstLevel;
   private static int extraState;
   private static boolean lowDetail;
   private static int[] effectIds;
   private static boolean nearStage;
   private static int[] colors2;
   private static int gradientSteps;
   static int difficulty;

   // Runs the draw commands of one trackside object between a segment and the next one.
   // Positions along the segment are 10-bit fractions (0..1024); depths below 50 are behind the camera.
   private static void drawSegmented(int objectId, int segment, int offsetX, int offsetY, int flags, int slot) {
      // Segment indices above 10 are folded down by 11, so 12 is treated like 1. Folded values
      // 0..2 count as near.
      nearStage = (segment > 10 ? segment - 11 : segment) < 3;
      // Folded index 10 or more forces the fixed colour 8421504 onto everything drawn, for example
      // segment 10 or segment 21. This never happens in low detail.
      boolean greyedOut = !lowDetail && (segment > 10 ? segment - 11 : segment) >= 10;
      int color = 0;
      boolean mirrored = (flags & 1) != 0;
      boolean flipped = (flags & 2) != 0;
      int x0 = segmentX[segment];
      int z0 = segmentZ[segment];
      int y0 = segmentY[segment];
      // This reads segment + 1, so segment must be below the last index of the segment arrays.
      int xNext = segmentX[segment + 1];
      int zNext = segmentZ[segment + 1];
      int yNext = segmentY[segment + 1];
      int shadeIndex = 0;
      int commandCount = commandCounts[objectId];
      short spriteId = 0;
      int spriteFrame = 0;
      int spritePalette = 0;
      int packedSprite = 0;
      boolean skip = false;

      // Commands run in stored order, and state carries from one command to the next. The colour
      // set by commands 0, 7, 12 and 13, the sprite picked by command 5 and the skip flag from
      // command 11 all apply to every later drawing command until they are replaced.
      for(int c = 0; c < commandCount; ++c) {
         short[] command = commands[objectId][c];
         if (command[0] == 11) {
            // following commands only run while the slot's value lies within [command[1], command[2]]
            skip = command[1] > active[slot] || active[slot] > command[2];
         } else if (!skip) {
            if (command[0] == 0) {
               // Packs the three bytes into one RGB value: 255, 128, 0 gives 0xFF8000.
               int rgb = (command[1] << 16) + (command[2] << 8) + command[3];
               if (extraIndexes[objectId].length > 0) {
                  int[] shades = extraIndexes[objectId][0];
                  // Command 0 moves shadeIndex on by one and command 7 moves it on by two, using
                  // the same counter. Reordering colour commands changes which shade each one
                  // gets.
                  rgb = computeShade(rgb, shades[shadeIndex++]);
               }

               if (greyedOut) {
                  rgb = 8421504;
               }

               color = toRgb(rgb);
            } else if (command[0] == 12) {
               if (!isFirstLevel) {
                  // This return ends the whole object, not just this command. Every later command
                  // of the object is dropped when this is not the first level.
                  return;
               }

               short low = command[1];
               short high = command[2];
               int speed = scaleValue2(player.speed);
               if (speed <= low) {
                  color = colors2[0];
               } else if (speed >= high) {
                  color = colors2[gradientSteps + 1];
               } else {
                  // This step is always between 0 and gradientSteps-1, so the index lands in
                  // 1..gradientSteps. Entries 0 and gradientSteps+1 are kept for out-of-range
                  // speeds, so colors2 needs gradientSteps+2 entries. For example, low 100, high
                  // 200, gradientSteps 4 and speed 150 gives step 2, which uses colors2[3]. If
                  // high <= low, the two earlier branches catch every speed and this division
                  // never runs.
                  int step = (speed - low) * gradientSteps / (high - low);
                  color = colors2[step + 1];
               }

               if (greyedOut) {
                  color = 8421504;
               }
            } else if (command[0] == 13) {
               color = grabbed ? 65280 : 16711680;
               if (greyedOut) {
                  color = 8421504;
               }
            } else if (command[0] == 14) {
               short required = command[1];
               // A difficulty mismatch drops the rest of this object's commands.
               if (difficulty != required) {
                  return;
               }
            } else if (command[0] == 5) {
               // sprite selection, alternating between two variants every five frames
               short highPart;
               // Frames 0-4 of every ten use the first variant, and frames 5-9 use the second.
               if (frameCounter2 % 10 < 5) {
                  spriteId = command[1];
                  highPart = command[2];
               } else {
                  spriteId = command[3];
                  highPart = command[4];
               }

               packedSprite = spriteId | highPart << 16;
               spriteFrame = highByte(packedSprite);
               spritePalette = secondByte(packedSprite);
            } else if (command[0] == 7) {
               int rgb = (command[1] << 16) + (command[2] << 8) + command[3];
               if (extraIndexes[objectId].length > 0) {
                  int shade = extraIndexes[objectId][0][shadeIndex];
                  // Colour command 7 uses up two shade entries, unlike command 0.
                  shadeIndex += 2;
                  rgb = computeShade(rgb, shade);
               }

               if (greyedOut) {
                  rgb = 8421504;
               }

               color = toRgb(rgb);
            } else if (command[0] == 2) {
               // quad
               if (!isRestricted(command[11], segment)) {
                  short t1 = command[3];
                  short t2 = command[6];
                  short t3 = command[9];
                  // The fourth corner completes a parallelogram from the first three: t1=0,
                  // t2=512, t3=1024 gives t4=512. x4 is built the same way.
                  int t4 = t1 + t3 - t2;
                  int inv1 = 1024 - t1;
                  int inv2 = 1024 - t2;
                  int inv3 = 1024 - t3;
                  int inv4 = 1024 - t4;
                  // Each corner's depth is a linear mix of z0 and zNext, with t on a 0..1024
                  // scale. Each term is shifted separately, so the result can be one lower than
                  // the exact value. For example, z0=1000, zNext=2000, t=512 gives 500 + 1000 =
                  // 1500.
                  int z1 = (z0 * inv1 >> 10) + (zNext * t1 >> 10);
                  int z2 = (zNext * t2 >> 10) + (z0 * inv2 >> 10);
                  int z3 = (zNext * t3 >> 10) + (z0 * inv3 >> 10);
                  int z4 = (zNext * t4 >> 10) + (z0 * inv4 >> 10);
                  // Only corners 1 to 3 are tested. The quad is dropped only when all three are
                  // nearer than 50; partly hidden quads are passed on unclipped.
                  int maxZ = z1 > z2 ? z1 : z2;
                  if (maxZ <= z3) {
                     maxZ = z3;
                  }

                  if (maxZ >= 50) {
                     int edge = 0;
                     // Only quads with bit 0x4000 get the segment edge offset. The other command
                     // types always add it.
                     if ((command[1] & 0x4000) != 0) {
                        edge = mirrored ? leftEdgeX[segment] : normalOffset[segment];
                     }

                     int x1 = command[2] + offsetX;
                     int x2 = command[5] + offsetX;
                     int x3 = command[8] + offsetX;
                     int x4 = x1 + x3 - x2;
                     int y1 = command[4] + offsetY;
                     int y2 = command[7] + offsetY;
                     int y3 = command[10] + offsetY;
                     int px1;
                     int px2;
                     int px3;
                     int px4;
                     // When mirrored, the object-local x is negated before the segment position
                     // and edge offset are added.
                     if (mirrored) {
                        px1 = -x1 + ((xNext * t1 >> 10) + (x0 * inv1 >> 10)) + edge;
                        px2 = edge + (-x2 + ((xNext * t2 >> 10) + (x0 * inv2 >> 10)));
                        px3 = -x3 + ((xNext * t3 >> 10) + (x0 * inv3 >> 10)) + edge;
                        px4 = -x4 + ((xNext * t4 >> 10) + (x0 * inv4 >> 10)) + edge;
                     } else {
                        px1 = x1 + ((xNext * t1 >> 10) + (x0 * inv1 >> 10)) + edge;
                        px2 = edge + ((xNext * t2 >> 10) + (x0 * inv2 >> 10) + x2);
                        px3 = (xNext * t3 >> 10) + (x0 * inv3 >> 10) + x3 + edge;
                        px4 = (xNext * t4 >> 10) + (x0 * inv4 >> 10) + x4 + edge;
                     }

                     int py1 = (yNext * t1 >> 10) + (y0 * inv1 >> 10) + y1;
                     int py2 = y2 + ((yNext * t2 >> 10) + (y0 * inv2 >> 10));
                     int py3 = y3 + ((yNext * t3 >> 10) + (y0 * inv3 >> 10));
                     int py4 = (yNext * t4 >> 10) + (y0 * inv4 >> 10) + y3;
                     int quadFlags = command[1];
                     int quadColor;
                     // Bit 0x1000 textures the quad with packedSprite from the last command 5.
                     // When greyed out, the bit is cleared and the flat colour is drawn twice:
                     // first with the corners in reverse order, then in normal order by the call
                     // below.
                     if ((quadFlags & 0x1000) != 0) {
                        if (greyedOut) {
                           quadColor = 8421504;
                           quadFlags &= ~0x1000;
                           drawPerspectiveQuad(px1, z1, py1, px4, z4, py4, px3, z3, py3, px2, z2, py2, 8421504, quadFlags, flags);
                        } else {
                           quadColor = packedSprite;
                        }
                     } else {
                        int fog = 0;
                        if (z1 > fogStart) {
                           // Fog grows from 0 at fogStart to 256 at depth 10240 and blends the
                           // colour toward 0. For example, fogStart 6240 and z1 8240 gives
                           // (2000<<8)/4000 = 128. Only the first point's depth is used.
                           fog = (z1 - fogStart << 8) / (10240 - fogStart);
                        }

                        quadColor = fog != 0 ? blendColor(0, color, fog) : color;
                     }

                     drawPerspectiveQuad(px1, z1, py1, px2, z2, py2, px3, z3, py3, px4, z4, py4, quadColor, quadFlags, flags);
                  }
               }
            } else if (command[0] == 1) {
               // filled rectangle
               if (!isRestricted(command[8], segment)) {
                  short t1 = command[3];
                  short t2 = command[6];
                  int inv1 = 1024 - t1;
                  int inv2 = 1024 - t2;
                  int z1 = (zNext * t1 >> 10) + (z0 * inv1 >> 10);
                  if (z1 >= 50) {
                     int z2 = (zNext * t2 >> 10) + (z0 * inv2 >> 10);
                     int edge = mirrored ? leftEdgeX[segment] : normalOffset[segment];
                     int x1 = command[2] + offsetX;
                     int x2 = command[5] + offsetX;
                     int y1 = command[4] + offsetY;
                     int y2 = command[7] + offsetY;
                     int px1;
                     int px2;
                     if (mirrored) {
                        px1 = -x1 + ((xNext * t1 >> 10) + (x0 * inv1 >> 10)) + edge;
                        px2 = edge + (-x2 + ((xNext * t2 >> 10) + (x0 * inv2 >> 10)));
                     } else {
                        px1 = x1 + ((xNext * t1 >> 10) + (x0 * inv1 >> 10)) + edge;
                        px2 = edge + (x2 + ((xNext * t2 >> 10) + (x0 * inv2 >> 10)));
                     }

                     int py1 = y1 + ((t1 * yNext >> 10) + (inv1 * y0 >> 10));
                     int py2 = y2 + ((yNext * t2 >> 10) + (y0 * inv2 >> 10));
                     // Perspective projection: screen x is x*projectionScale/z shifted by 400, and
                     // screen y is measured upward from horizonY. Only z1 is checked against 50
                     // above.
                     int sx1 = px1 * projectionScale / z1 + 400;
                     int sx2 = px2 * projectionScale / z2 + 400;
                     int sy1 = horizonY - projectionScale * py1 / z1;
                     int sy2 = horizonY - projectionScale * py2 / z2;
                     // Points that land on the same pixel are skipped, so zero-size rectangles are
                     // never filled.
                     if (sx1 != sx2 || sy1 != sy2) {
                        int left;
                        int right;
                        if (sx1 > sx2) {
                           left = sx2;
                           right = sx1;
                        } else {
                           left = sx1;
                           right = sx2;
                        }

                        int top;
                        int bottom;
                        if (sy1 <= sy2) {
                           top = sy1;
                           bottom = sy2;
                        } else {
                           top = sy2;
                           bottom = sy1;
                        }

                        int fog = 0;
                        if (z1 > fogStart) {
                           fog = (z1 - fogStart << 8) / (10240 - fogStart);
                        }

                        int rectColor = fog != 0 ? blendColor(0, color, fog) : color;
                        if (greyedOut) {
                           rectColor = 8421504;
                        }

                        GLLib.graphics.setColor(rectColor);
                        drawClippedRect(left, top, right - left, bottom - top);
                     }
                  }
               }
            } else if (command[0] == 3) {
               // line, clipped against the near plane
               if (!isRestricted(command[8], segment)) {
                  short t1 = command[3];
                  short t2 = command[6];
                  int inv1 = 1024 - t1;
                  int inv2 = 1024 - t2;
                  int z1 = (zNext * t1 >> 10) + (z0 * inv1 >> 10);
                  int z2 = (zNext * t2 >> 10) + (z0 * inv2 >> 10);
                  // The line is kept if either end is in front of the near plane at depth 50.
                  if (z1 >= 50 || z2 >= 50) {
                     int edge = mirrored ? leftEdgeX[segment] : normalOffset[segment];
                     int x1 = command[2] + offsetX;
                     int x2 = command[5] + offsetX;
                     int y1 = command[4] + offsetY;
                     int y2 = command[7] + offsetY;
                     int py1 = (yNext * t1 >> 10) + (y0 * inv1 >> 10) + y1;
                     int py2 = (yNext * t2 >> 10) + (y0 * inv2 >> 10) + y2;
                     int px1;
                     int px2;
                     if (mirrored) {
                        px1 = edge + ((t1 * xNext >> 10) + (inv1 * x0 >> 10) + -x1);
                        px2 = -x2 + ((t2 * xNext >> 10) + (inv2 * x0 >> 10)) + edge;
                     } else {
                        px1 = edge + ((t1 * xNext >> 10) + (inv1 * x0 >> 10) + x1);
                        px2 = (xNext * t2 >> 10) + (x0 * inv2 >> 10) + x2 + edge;
                     }

                     // Only the end behind the near plane is moved along the line to depth 50. For
                     // example, z1=30, z2=130, px1=0, px2=100 gives px1 = 100 - 100*80/100 = 20
                     // and z1 = 50. The branch is only reached when at least one end is at depth
                     // 50 or more, so z2 - z1 is never zero here.
                     if (z1 < 50) {
                        px1 = px2 - (px2 - px1) * (z2 - 50) / (z2 - z1);
                        py1 = py2 - (py2 - py1) * (z2 - 50) / (z2 - z1);
                        z1 = 50;
                     } else if (z2 < 50) {
                        px2 = px1 - (px1 - px2) * (z1 - 50) / (z1 - z2);
                        py2 = py1 - (py1 - py2) * (z1 - 50) / (z1 - z2);
                        z2 = 50;
                     }

                     int sx1 = px1 * projectionScale / z1 + 400;
                     int sx2 = px2 * projectionScale / z2 + 400;
                     int sy1 = horizonY - py1 * projectionScale / z1;
                     int sy2 = horizonY - py2 * projectionScale / z2;
                     if (sx1 != sx2 || sy1 != sy2) {
                        int fog = 0;
                        if (z1 > fogStart) {
                           fog = (z1 - fogStart << 8) / (10240 - fogStart);
                        }

                        int lineColor = fog != 0 ? blendColor(0, color, fog) : color;
                        if (greyedOut) {
                           lineColor = 8421504;
                        }

                        GLLib.graphics.setColor(lineColor);
                        GLLib.drawLine(sx1, sy1, sx2, sy2);
                     }
                  }
               }
            } else if (command[0] == 6) {
               // scaled sprite; the command's coordinates are offset in place and restored afterwards
               if (!isRestricted(command[9], segment)) {
                  // The command array is shared stored data and is changed in place here. Both
                  // branches below subtract the offsets again. Any new exit path between here and
                  // there must also undo them, or the offsets pile up in the command on every
                  // later draw.
                  command[2] += offsetX;
                  command[5] += offsetX;
                  command[4] += offsetY;
                  command[7] += offsetY;
                  int depth = segmentZ[segment] + command[3];
                  if (depth < 50) {
                     command[2] -= offsetX;
                     command[5] -= offsetX;
                     command[4] -= offsetY;
                     command[7] -= offsetY;
                  } else {
                     int spriteIndex = command[8] & 0xff;
                     int px1;
                     int px2;
                     if (mirrored) {
                        int base = leftEdgeX[segment] - command[2];
                        px1 = command[3] * xNext / 1024 + (1024 - command[3]) * x0 / 1024 + base;
                        px2 = leftEdgeX[segment] - command[5] + (command[6] * xNext / 1024 + (1024 - command[6]) * x0 / 1024);
                     } else {
                        int base = normalOffset[segment] + command[2];
                        px1 = command[3] * xNext / 1024 + (1024 - command[3]) * x0 / 1024 + base;
                        px2 = normalOffset[segment] + command[5] + (command[6] * xNext / 1024 + (1024 - command[6]) * x0 / 1024);
                     }

                     int py = command[4] + (segmentY[segment + 1] * command[3] / 1024 + segmentY[segment] * (1024 - command[3]) / 1024);
                     // Scale is in 12-bit fixed point. projectionScale 256 at depth 1024 gives
                     // 1024, which is a quarter.
                     int scale = (projectionScale << 12) / depth;
                     int sx1 = (px1 * scale >> 12) + 400;
                     int sx2 = (px2 * scale >> 12) + 400;
                     int sy = horizonY - GLLib.fixedToInt(py * scale);
                     // Any other value draws nothing, but the offsets are still restored below.
                     if (command[10] == 0) {
                        short frame = command[12];
                        // Zoom is the on-screen width divided by the sprite's width at scale 4096,
                        // kept in 12-bit fixed point.
                        int zoom = (Math.abs(sx2 - sx1) << 12) / ZoomedSprite.getScaledPixel(spriteIndex, frame, 0, 4096, true);
                        ZoomedSprite.setPaletteIndex(0);
                        // A flipped and mirrored sprite is anchored at its right end. Every other
                        // case is anchored at the left end.
                        ZoomedSprite.drawSprite(spriteIndex, frame, zoom,
                              flipped ? mirrored ? Math.max(sx1, sx2) : Math.min(sx1, sx2) : Math.min(sx1, sx2),
                              sy, flipped ? 1 : 0, true);
                     }

                     command[2] -= offsetX;
                     command[5] -= offsetX;
                     command[4] -= offsetY;
                     command[7] -= offsetY;
                  }
               }
            } else if (command[0] == 8) {
               // sprite stretched over a rectangle
               if (!isRestricted(command[8], segment)) {
                  short t1 = command[3];
                  short t2 = command[6];
                  int inv1 = 1024 - t1;
                  int inv2 = 1024 - t2;
                  int z1 = (zNext * t1 >> 10) + (z0 * inv1 >> 10);
                  if (z1 >= 50) {
                     int z2 = (zNext * t2 >> 10) + (z0 * inv2 >> 10);
                     int edge = mirrored ? leftEdgeX[segment] : normalOffset[segment];
                     int x1 = command[2] + offsetX;
                     int x2 = command[5] + offsetX;
                     int y1 = command[4] + offsetY;
                     int y2 = command[7] + offsetY;
                     int px1;
                     int px2;
                     if (mirrored) {
                        px1 = -x1 + ((xNext * t1 >> 10) + (x0 * inv1 >> 10)) + edge;
                        px2 = edge + (-x2 + ((xNext * t2 >> 10) + (x0 * inv2 >> 10)));
                     } else {
                        px1 = x1 + ((xNext * t1 >> 10) + (x0 * inv1 >> 10)) + edge;
                        px2 = edge + (x2 + ((xNext * t2 >> 10) + (x0 * inv2 >> 10)));
                     }

                     int py1 = y1 + ((t1 * yNext >> 10) + (inv1 * y0 >> 10));
                     int py2 = y2 + ((yNext * t2 >> 10) + (y0 * inv2 >> 10));
                     int sx1 = px1 * projectionScale / z1 + 400;
                     int sx2 = px2 * projectionScale / z2 + 400;
                     int sy1 = horizonY - projectionScale * py1 / z1;
                     int sy2 = horizonY - projectionScale * py2 / z2;
                     if (sx1 != sx2 || sy1 != sy2) {
                        int left;
                        int right;
                        if (sx1 > sx2) {
                           left = sx2;
                           right = sx1;
                        } else {
                           left = sx1;
                           right = sx2;
                        }

                        int top;
                        int bottom;
                        if (sy1 > sy2) {
                           top = sy2;
                           bottom = sy1;
                        } else {
                           top = sy1;
                           bottom = sy2;
                        }

                        if (greyedOut) {
                           GLLib.graphics.setColor(8421504);
                           GLLib.fillRect(left, top, right - left, bottom - top);
                        } else {
                           // Any exception from drawing the sprite is swallowed. The sprite is
                           // then missing for this frame and the remaining commands still run.
                           try {
                              ZoomedSprite.setPaletteIndex(spritePalette);
                              ZoomedSprite.drawSpriteTransformed(spriteId, spriteFrame, right - left, bottom - top, left, top, flipped ? 1 : 0);
                           } catch (Exception e) {
                           }
                        }
                     }
                  }
               }
            } else if (command[0] == 9) {
               // particle emitters
               if (command[1] == 3) {
                  short localX = command[5];
                  short t = command[6];
                  short localY = command[7];
                  int pick = GLLib.randomInt(0, effectIds.length);
                  // These results are thrown away. If randomInt draws from a shared generator,
                  // removing these calls shifts every later random value.
                  GLLib.randomInt(128, 255);
                  GLLib.randomInt(138, 255);
                  GLLib.randomInt(128, 255);
                  int effectColor = effectIds[pick];
                  int x = localX + offsetX;
                  int y = localY + offsetY;
                  int inv = 1024 - t;
                  int edge = mirrored ? leftEdgeX[segment] : normalOffset[segment];
                  int depth = (zNext * t >> 10) + (z0 * inv >> 10);
                  // This only prevents division by zero. Negative or very small depths are still
                  // projected.
                  if (depth != 0) {
                     int worldY = y + ((yNext * t >> 10) + (y0 * inv >> 10));
                     int sx = (mirrored ? edge + ((t * xNext >> 10) + (inv * x0 >> 10) + -x)
                           : edge + ((t * xNext >> 10) + (inv * x0 >> 10) + x)) * projectionScale / depth + 400;
                     int sy = horizonY - projectionScale * worldY / depth;
                     int track = codes[segment];
                     if (!isShorterWrap(player.trackPos + 1, track)) {
                        // New particles are added while the count is at most 20, two at a time, so
                        // up to 22 can exist.
                        if (countThreadsMatching(11, slot, track) <= 20) {
                           for(int k = 0; k < 2; ++k) {
                              startEffectThread(0, 0, (byte)11, slot, effectColor, null, track);
                           }
                        }

                        setThreadTargets(slot, sx, sy);
                        // The effect value is inversely proportional to depth. projectionScale 256
                        // at depth 1280 gives 2000.
                        setEffectValue(slot, projectionScale * 10000 / depth);
                        drawEffects(slot, track);
                     }
                  }
               } else if (command[1] == 4) {
                  short localX = command[5];
                  short t = command[6];
                  short localY = command[7];
                  int pick = GLLib.randomInt(0, effectIds.length);
                  GLLib.randomInt(128, 255);
                  GLLib.randomInt(138, 255);
                  GLLib.randomInt(128, 255);
                  short particleCount = command[8];
                  int effectColor = effectIds[pick];
                  int x = localX + offsetX;
                  int y = localY + offsetY;
                  int inv = 1024 - t;
                  int edge = mirrored ? leftEdgeX[segment] : normalOffset[segment];
                  int depth = (zNext * t >> 10) + (z0 * inv >> 10);
                  if (depth != 0) {
                     int worldY = y + ((yNext * t >> 10) + (y0 * inv >> 10));
                     int sx = (mirrored ? edge + ((t * xNext >> 10) + (inv * x0 >> 10) + -x)
                           : edge + ((t * xNext >> 10) + (inv * x0 >> 10) + x)) * projectionScale / depth + 400;
                     int sy = horizonY - projectionScale * worldY / depth;
                     int track = codes[segment];
                     if (!isShorterWrap(player.trackPos + 1, track)) {
                        // These are shared statics, re-rolled each time this emitter runs, so they
                        // affect smoke from every emitter. smokeInterval is two fifths of the
                        // lifetime: a lifetime of 50 gives 20.
                        smokeDelay = GLLib.randomInt(240, 300);
                        smokeLifetime = GLLib.randomInt(30, 60);
                        smokeInterval = (smokeLifetime << 1) / 5;
                        // Adding particleCount whenever the count is at most particleCount allows
                        // up to twice that many.
                        if (countThreadsMatching(10, slot, track) <= particleCount) {
                           for(int k = 0; k < particleCount; ++k) {
                              startEffectThread(0, 0, (byte)10, slot, effectColor, null, track);
                           }
                        }

                        setThreadTargets(slot, sx, sy);
                        setEffectValue(slot, projectionScale * 10000 / depth);
                        drawEffects(slot, track);
                     }
                  }
               } else if (command[1] == 5) {
                  short localX = command[5];
                  short t = command[6];
                  short localY = command[7];
                  int pick = GLLib.randomInt(0, effectIds.length);
                  GLLib.randomInt(128, 255);
                  GLLib.randomInt(138, 255);
                  GLLib.randomInt(128, 255);
                  short particleCount = command[8];
                  int effectColor = effectIds[pick];
                  int x = localX + offsetX;
                  int y = localY + offsetY;
                  int inv = 1024 - t;
                  int edge = mirrored ? leftEdgeX[segment] : normalOffset[segment];
                  int depth = (zNext * t >> 10) + (z0 * inv >> 10);
                  if (depth != 0) {
                     int worldY = y + ((yNext * t >> 10) + (y0 * inv >> 10));
                     int sx = (mirrored ? edge + ((t * xNext >> 10) + (inv * x0 >> 10) + -x)
                           : edge + ((t * xNext >> 10) + (inv * x0 >> 10) + x)) * projectionScale / depth + 400;
                     int sy = horizonY - worldY * projectionScale / depth;
                     int track = codes[segment];
                     if (!isShorterWrap(player.trackPos + 1, track)) {
                        if (countThreadsMatching(9, slot, track) <= particleCount) {
                           for(int k = 0; k < particleCount; ++k) {
                              // Type 9 particles start at the projected point. After that, only
                              // their originY is moved to follow the emitter.
                              startEffectThread(sx, sy, (byte)9, slot, effectColor, null, track);
                           }
                        }

                        // This scans a fixed 1000 entries, so effects must hold at least that
                        // many.
                        for(int k = 0; k < 1000; ++k) {
                           if (effects[k].isAlive() && effects[k].mode == slot) {
                              effects[k].originY = sy;
                           }
                        }

                        setEffectValue(slot, projectionScale * 10000 / depth);
                        drawEffects(slot, track);
                     }
                  }
               }
            } else if (command[0] == 10) {
               short limit = command[1];
               // A limit of 0 means no limit. Otherwise the entry is queued only up to that
               // segment.
               if (limit == 0 || limit >= segment) {
                  queueEntry(slot, codes[segment]);
               }
            }
         }
      }

   }
}
